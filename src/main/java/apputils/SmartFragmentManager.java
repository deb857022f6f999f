/*
 * Shows fragments in the single content_frame container and keeps its own back stack instead of
 * the FragmentManager one. Each add or replace pushes the previous current fragment onto history,
 * and goBack and goBackByTag pop from it and show it again. setfManager must be called before any
 * navigation, because every method returns without doing anything while fManager is null. Every
 * transaction tags its fragment with the fragment's class name, and that tag is what the duplicate
 * check and goBackByTag compare against.
 */
package apputils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

import com.torrirex.dual.R;

import java.util.ArrayList;
import java.util.List;

public class SmartFragmentManager {

    private static SmartFragmentManager instance = null;

    private FragmentManager fManager = null;
    private Fragment currentFragment = null;
    /**
     * Ordered oldest first, so the last entry is the fragment that goBack returns to.
     */
    private List<Fragment> history = new ArrayList<Fragment>();

    /**
     * Animation choices for the animType arguments. Any other value means no custom animation.
     */
    public final static int NONE = 0;
    public final static int SLIDE_LEFT = 1;
    public final static int SLIDE_UP = 2;



    public static SmartFragmentManager getInstance() {
        if (instance == null) {
            instance = new SmartFragmentManager();
        }

        return instance;
    }

    public static void releaseInstance() {

        if (instance != null) {
            instance.clean();
            instance = null;
        }
    }

    public void addToFragment(Fragment fragment) {

        addToFragment(fragment, NONE);
    }

    public void addToFragment(Fragment fragment, int animType) {

        // The request is skipped when the fragment has the same class as the current one, which is
        // found through the class-name tag. For example, adding a second instance of the fragment
        // already shown does nothing.
        if (fragment == null || fManager == null
                || (currentFragment != null && fragment.getClass().getName().equals(currentFragment.getTag()))) {
            return;
        }

        FragmentTransaction transaction = fManager.beginTransaction();
        switch (animType) {

            case SLIDE_LEFT:
                transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                break;

            case SLIDE_UP:
                // The four-argument form also sets the pop animations, which take effect only if
                // the FragmentManager back stack is used.
                transaction.setCustomAnimations(R.animator.slide_in_up, R.animator.slide_out_down, R.animator.slide_out_down, R.animator.slide_out_down);
                break;

            default:
                break;
        }

        // The fragment is added on top of the current one rather than replacing it, so both remain
        // in the container.
        transaction.add(R.id.content_frame, fragment, fragment.getClass().getName());
        transaction.commit();

        if (currentFragment != null) {
            history.add(currentFragment);
        }
        currentFragment = fragment;
    }

    public void ReplaceToFragment(Fragment fragment) {

        ReplaceToFragment(fragment, NONE);
    }

    public void ReplaceToFragment(Fragment fragment, int animType) {

        ReplaceToFragment(fragment, animType, false);
    }

    /**
     * Pass allowStateLoss as true when the call may come after the activity has saved its state. A
     * plain commit throws in that case, while commitAllowingStateLoss goes ahead and accepts that
     * the change can be lost on restore.
     */
    public void ReplaceToFragment(Fragment fragment, int animType, boolean allowStateLoss) {

        if (fragment != null && fManager != null) {

            FragmentTransaction transaction = fManager.beginTransaction();
            switch (animType) {

                case SLIDE_LEFT:
                    transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                    break;

                case SLIDE_UP:
                    transaction.setCustomAnimations(R.animator.slide_in_up, R.animator.slide_out_down);
                    break;

                default:
                    break;
            }

            transaction.replace(R.id.content_frame, fragment, fragment.getClass().getName());
            if (!allowStateLoss) {
                transaction.commit();
            } else {
                transaction.commitAllowingStateLoss();
            }

            if (currentFragment != null) {
                history.add(currentFragment);
            }
            currentFragment = fragment;
        }
    }

    /**
     * When isNeedToAddToHistory is false, neither history nor currentFragment changes.
     * currentFragment then still names the fragment that was replaced, which affects the duplicate
     * check in addToFragment.
     */
    public void ReplaceToFragment(Fragment fragment, int animType, boolean allowStateLoss, boolean isNeedToAddToHistory) {

        if (fragment != null && fManager != null) {

            FragmentTransaction transaction = fManager.beginTransaction();
            switch (animType) {

                case SLIDE_LEFT:
                    transaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
                    break;

                case SLIDE_UP:
                    transaction.setCustomAnimations(R.animator.slide_in_up, R.animator.slide_out_down);
                    break;

                default:
                    break;
            }

            transaction.replace(R.id.content_frame, fragment, fragment.getClass().getName());
            if (!allowStateLoss) {
                transaction.commit();
            } else {
                transaction.commitAllowingStateLoss();
            }

            if (isNeedToAddToHistory) {

                if (currentFragment != null) {
                    history.add(currentFragment);
                }
                currentFragment = fragment;
            }
        }
    }

    public void goBack() {
        goBack(false);
    }

    /*
    allowStateLoss commits the transaction even after the activity state has been saved
     */
    public void goBack(boolean allowStateLoss) {

        // An empty history leaves the screen as it is.
        if (history.size() > 0) {
            Fragment f = history.get(history.size() - 1);

            if (f != null && fManager != null) {
                FragmentTransaction transaction = fManager.beginTransaction();
                transaction.replace(R.id.content_frame, f, f.getClass().getName());
                if (!allowStateLoss) {
                    transaction.commit();
                } else {
                    transaction.commitAllowingStateLoss();
                }
                // remove(Object) drops the first equal entry, so if the same fragment is in the
                // list twice, the older copy is removed and the last one stays.
                history.remove(f);
                currentFragment = f;
            }
        }
    }

    /**
     * Unlike goBack, this always uses a plain commit.
     */
    public void goBackByTag(String tag) {

        if (history.size() > 0) {
            // Walks from the newest entry down to index 1 and removes each entry that does not
            // match the tag. Index 0 is never checked or removed. For example, with history [A, B,
            // C] and tag A, the loop removes C and then B, finds no match, and leaves [A].
            for (int i = history.size() - 1; i > 0; i--) {
                Fragment f = history.get(i);
                if (f != null && fManager != null && f.getClass().getName().equals(tag)) {
                    FragmentTransaction transaction = fManager.beginTransaction();
                    transaction.replace(R.id.content_frame, f, f.getClass().getName());
                    transaction.commit();
                    history.remove(f);
                    currentFragment = f;
                    return;
                } else {
                    history.remove(i);
                }
            }
        }
    }

    public List<Fragment> getHistory() {
        return history;
    }

    /**
     * Replaces the list object itself, so later pushes and pops go into the list supplied by the
     * caller.
     */
    public void setHistory(List<Fragment> history) {
        this.history = history;
    }

    public FragmentManager getfManager() {
        return fManager;
    }

    public void setfManager(FragmentManager fManager) {
        this.fManager = fManager;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    private void clean() {

    }
}
