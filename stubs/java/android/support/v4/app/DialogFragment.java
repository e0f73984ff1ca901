// Stand-in for android.support.v4.app.DialogFragment (support library v4; the served r7 is too old for the
// other classes used, so all four go over the framework). Own code: the framework's DialogFragment under the
// support name, so the SDK's dialogs that extend it are shown with the framework FragmentManager.
package android.support.v4.app;

@SuppressWarnings("deprecation")
public class DialogFragment extends android.app.DialogFragment {
}
