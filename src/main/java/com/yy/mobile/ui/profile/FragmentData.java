/*
 * Holds one extra profile tab: a fragment class, an optional argument setter, the tab's view and a
 * child-fragment tag. The constructor wires the tab view's click to onTabClicked. That method
 * builds a fresh fragment by reflection, lets the setter fill its arguments, hands it to the
 * switcher supplied by the owning tab component, then notifies IProfileBasicClient listeners.
 * setSwitcher and appendIndexToTag must run before the first click for the fragment to be shown
 * under its own tag.
 */
package com.yy.mobile.ui.profile;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.ui.profile.uicore.ISetArguments;
import com.garvato.core.ICoreManagerBase;

public class FragmentData {
    public View tabView = null;
    public boolean defaultSelected = false;
    public Class<? extends Fragment> fragmentClass = null;
    public ISetArguments argumentSetter = null;
    public String fragmentTag = "";
    PersonalPageTabComponent.FragmentSwitcher switcher = null;

    public FragmentData(Class<? extends Fragment> clazz, ISetArguments argumentSetter, View tabView) {
        fragmentClass = clazz;
        this.argumentSetter = argumentSetter;
        this.tabView = tabView;
        fragmentTag = "FragmentData_Tag_";
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabClicked(v);
            }
        });
    }

    public void setDefaultSelected(boolean defaultSelected){
        this.defaultSelected =defaultSelected;
    }

    /**
     * Indices of 0 or below leave the bare prefix, so id 3 gives "FragmentData_Tag_3" while ids 0
     * and -1 share "FragmentData_Tag_". Each call appends again: 3 then 4 gives
     * "FragmentData_Tag_34".
     */
    public void appendIndexToTag(int index){
        if (index>0)
        fragmentTag+=String.valueOf(index);
    }

    public void setSwitcher(PersonalPageTabComponent.FragmentSwitcher switcher) {
        this.switcher = switcher;
    }

    /**
     * newInstance needs an accessible no-argument constructor; if it fails, the exception is
     * logged and nothing is shown or notified. With no switcher set, the fragment is built but
     * never shown, yet the notification still fires.
     */
    public void onTabClicked(View v) {
        try {
            if (fragmentClass != null) {
                Fragment fragment = fragmentClass.newInstance();
                if (argumentSetter != null) {
                    argumentSetter.setArguments(fragment);
                }
                if (switcher != null) {
                    switcher.replaceFragment(fragment, fragmentTag);
                }
                ICoreManagerBase.notifyClients(IProfileBasicClient.class, "onClickViewTabNotify",v);
            }
        } catch (InstantiationException e) {
            Log.e("FragmentData", "Empty Catch on onClickViewTab", e);
        } catch (IllegalAccessException e) {
            Log.e("FragmentData", "Empty Catch on onClickViewTab", e);
        }
    }
}
