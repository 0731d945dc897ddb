/*
 * Dismisses every DialogFragment that the given FragmentManager holds directly, skipping fragments
 * of other types; a null manager is ignored and does nothing.
 */
package com.calrania.cars.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class CloseDialogHelper {
    public static void closeDialogFragment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        List<Fragment> fragmentList = fragmentManager.getFragments();
        for (Fragment fragment: fragmentList) {
            if (fragment instanceof DialogFragment) {
                ((DialogFragment)fragment).dismiss();
            }
        }
    }
}
