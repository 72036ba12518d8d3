package com.ralnevio.facesdk.fragment;

/**
 * The host activity of a processing fragment: its cancel and retry buttons, besides the close
 * button every UI fragment has.
 */
public interface ProcessingFragmentListener extends BaseUiFragment.UiListener {
    void onCancelClicked();

    void onRetryClicked();
}
