/*
 * Worked cases: ("A", 3) is allowed, while (null, 3) and ("A", 0) are not.
 */
package reminder;

/**
 * Whether the reminder may be posted: every assigned A/B variant gets reminders, repeated every
 * {@code days} days (at least one).
 */
public class NotificationPolicy {
    public static boolean isAllowed(String variant, int days) {
        return variant != null && days > 0;
    }
}
