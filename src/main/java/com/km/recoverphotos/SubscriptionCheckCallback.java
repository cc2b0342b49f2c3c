/*
 * Reconciles the stored purchased flag with a live subscription check started from MainActivity. A
 * lost subscription clears the flag. A newly found one sets the flag and restarts the app at
 * SplashScreen on a cleared task. When the stored flag and the check agree, nothing changes.
 */
package com.km.recoverphotos;

import android.content.Intent;

import com.km.inapppurchase.PurchaseHelper;

class SubscriptionCheckCallback implements PurchaseHelper.SubscriptionCheckListener {
    final MainActivity mainActivity;
    final boolean previouslyActive;

    @Override
    public void onSubscriptionChecked(boolean foundActive) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Checking if sub is active current purchase:").append(previouslyActive)
                .append(" , foundActive=").append(foundActive);

        boolean newpurchase;
        // For example, previouslyActive false with foundActive true sets the flag and takes the
        // restart branch. The reverse only clears the flag, and the current screen stays as it is.
        if (!foundActive && previouslyActive) {
            PurchaseHelper.setPurchased(mainActivity, false);
            newpurchase = false;
        } else if (foundActive && !previouslyActive) {
            newpurchase = true;
            PurchaseHelper.setPurchased(mainActivity, true);
        } else {
            newpurchase = foundActive;
        }
        stringBuilder = new StringBuilder();
        stringBuilder.append("onPostExecute old purchase:")
                .append(previouslyActive).append(", newPurchase=").append(newpurchase);
        if (!previouslyActive && newpurchase) {
            Intent mainActivity1 = new Intent(mainActivity, SplashScreen.class);
            mainActivity1.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mainActivity.startActivity(mainActivity1);
            mainActivity.finish();
        }
    }

    SubscriptionCheckCallback(final MainActivity wasSubscribedActivity, final boolean wasSubscribed) {
        mainActivity = wasSubscribedActivity;
        previouslyActive = wasSubscribed;
    }
}
