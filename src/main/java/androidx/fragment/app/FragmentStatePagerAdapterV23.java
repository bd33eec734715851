package androidx.fragment.app;

/**
 * The app's name for the state-saving fragment pager adapter. Only the current page is resumed,
 * so every page added with it has its view before the current one's onResume runs.
 */
public abstract class FragmentStatePagerAdapterV23 extends FragmentStatePagerAdapter {
    public FragmentStatePagerAdapterV23(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
}
