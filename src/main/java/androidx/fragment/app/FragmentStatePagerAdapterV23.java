package androidx.fragment.app;

/**
 * The app's name for the state-saving fragment pager adapter; it adds nothing to it.
 */
public abstract class FragmentStatePagerAdapterV23 extends FragmentStatePagerAdapter {
    public FragmentStatePagerAdapterV23(FragmentManager fm) {
        super(fm);
    }
}
