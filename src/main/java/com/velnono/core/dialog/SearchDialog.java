/*
 * A full-screen search prompt shown as a DialogFragment: the caller passes starting text through
 * the arguments bundle, the user edits it, and on confirmation the text goes to an
 * OnSearchStringUpdatedListener before the dialog dismisses itself. onCreate reads the argument
 * and onCreateDialog builds a bare transparent window. onCreateView inflates the layout, and
 * onViewCreated fills in the text, labels and handlers. onStart then stretches the window to the
 * full screen. Dismissal by any route reaches onDismiss, which notifies the optional
 * OnDismissListener. Listeners must be set before the user confirms, or the typed text is dropped.
 */
package com.velnono.core.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.velnono.R;
import com.velnono.core.helper.GFIStringUtil;

import java.util.Locale;

public class SearchDialog extends DialogFragment
{
    /**
     * Bundle key for the text to prefill; it is read once in onCreate, so it must be in the
     * arguments before the fragment is created.
     */
    public static final String ARGUMENT_SEARCH_STRING = "searchString";

    /**
     * Logger TAG
     */
    private static final String TAG = SearchDialog.class.getSimpleName();
    /**
     * Starting text from the arguments, or null when there are no arguments or no such entry; it
     * only prefills the field and is not updated as the user types.
     */
    private String mSearchString;

    public interface OnSearchStringUpdatedListener
    {
        void OnSearchStringUpdated(String searchString);
    }

    public interface OnDismissListener
    {
        void OnDismissed();
    }

    /**
     * Each listener is a single reference that is not saved in any Bundle, so a recreated fragment
     * has none until they are set again.
     */
    private OnSearchStringUpdatedListener mListener;
    private OnDismissListener mDismissListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mSearchString = getArguments().getString(ARGUMENT_SEARCH_STRING);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Plain dialog without a title and with a transparent background
        Dialog dialog = new Dialog(getActivity());
        // requestFeature must come before the dialog's content is set, which DialogFragment does
        // later with the view from onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ADJUST_PAN moves the window rather than resizing it when the keyboard opens, which keeps
        // the focused field in view.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The last two arguments ensure LayoutParams are inflated properly.
        return inflater.inflate(R.layout.dialog_search, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (view != null)
        {
            // Puts the cursor after the prefilled text so typing continues the query; for example,
            // "cafe" gives selection index 4.
            if (mSearchString != null)
            {
                ((EditText) view.findViewById(R.id.dialog_search_edit_text)).setText(mSearchString);
                ((EditText) view.findViewById(R.id.dialog_search_edit_text)).setSelection(mSearchString.length());
            }

            view.findViewById(R.id.dialog_search_validate_image_view).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The text is read at click time, so it reflects what the user typed; a null
                    // Editable becomes an empty string, so the listener never receives null.
                    Editable editable = ((EditText) view.findViewById(R.id.dialog_search_edit_text)).getText();
                    String editString = editable != null ? editable.toString() : "";

                    if (mListener != null)
                    {
                        mListener.OnSearchStringUpdated(editString);
                    }

                    // Hides the keyboard before dismissing, using the window token of the clicked
                    // view.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // dismiss() ends in onDismiss, so a confirmation notifies the search listener
                    // first and then the dismiss listener.
                    dismiss();
                }
            });

            ((EditText) view.findViewById(R.id.dialog_search_edit_text)).setOnEditorActionListener(
                new TextView.OnEditorActionListener()
                {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        boolean handled = false;
                        // Only the keyboard's search action is handled, by clicking the validate
                        // button, so both paths share one route; other actions return false and
                        // keep their default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH)
                        {
                            view.findViewById(R.id.dialog_search_validate_image_view).performClick();
                            handled = true;
                        }
                        return handled;
                    }
                });

            ((EditText) view.findViewById(R.id.dialog_search_edit_text)).setHint(GFIStringUtil.GFIgetString("searchPlaceholder"));

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Opens the keyboard as the dialog appears, without waiting for the user to tap the
            // field.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            ((TextView) view.findViewById(R.id.search_title)).setText(GFIStringUtil.GFIgetString("SearchTitle"));

            String subTitle;
            // With an English default locale the subtitle is a fixed sentence; any other language
            // uses the "SearchSubtitle" lookup.
            if ("en".equalsIgnoreCase(Locale.getDefault().getLanguage()))
            {
                subTitle = "Just search everything you want in this category";
            }
            else
            {
                subTitle = GFIStringUtil.GFIgetString("SearchSubtitle");
            }

            ((TextView)view.findViewById(R.id.search_subtitle)).setText(subTitle);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // safety check
        if (getDialog() == null)
        {
            // getDialog() is null when the fragment is not shown as a dialog, and then there is no
            // window to size.
            return;
        }

        // Makes the window fill the screen in both directions; this runs after super.onStart.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);

        if (mDismissListener != null)
        {
            mDismissListener.OnDismissed();
        }
    }

    /**
     * Replaces any earlier listener rather than adding one; passing null turns the notification
     * off.
     */
    public void addOnSearchStringUpdatedListener(OnSearchStringUpdatedListener listener)
    {
        mListener = listener;
    }

    public void addOnDismissListener(OnDismissListener listener)
    {
        mDismissListener = listener;
    }

    /**
     * Shows the dialog under the fixed tag "search_dialog", by which the FragmentManager can find
     * it.
     */
    public void show(FragmentManager fm)
    {
        show(fm, "search_dialog");
    }
}
