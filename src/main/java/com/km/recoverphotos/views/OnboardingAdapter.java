/*
 * Supplies a RecyclerView with onboarding pages. Two string arrays are read from resources once in
 * the constructor, and page i binds title i and text i into an inflated item_onboarding view. The
 * page count is the length of the titles array alone.
 */
package com.km.recoverphotos.views;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.km.recoverphotos.R;

/**
 * The onboarding pages: one title and text per feature of the home screen.
 */
public class OnboardingAdapter extends RecyclerView.Adapter<OnboardingAdapter.PageHolder> {

    /**
     * Parallel to texts by index. texts needs at least as many entries as titles, or binding a
     * page throws ArrayIndexOutOfBoundsException.
     */
    private final String[] titles;
    private final String[] texts;
    /**
     * Used only for its layout inflater when item views are created.
     */
    private final Activity activity;

    public OnboardingAdapter(Context context, Activity activity) {
        this.titles = context.getResources().getStringArray(R.array.onboarding_titles);
        this.texts = context.getResources().getStringArray(R.array.onboarding_texts);
        this.activity = activity;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds item views to the parent itself.
        return new PageHolder(activity.getLayoutInflater().inflate(R.layout.item_onboarding, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        holder.title.setText(titles[position]);
        holder.text.setText(texts[position]);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    /**
     * Finds the two TextViews once per created view, so each bind only sets text.
     */
    static class PageHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView text;

        PageHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            text = itemView.findViewById(R.id.tv_text);
        }
    }
}
