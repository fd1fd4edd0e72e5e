// Stand-in for the host app's fragment pager adapter: the support library's FragmentStatePagerAdapter.
package android.support.v4.app;

public abstract class FixedFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public FixedFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
