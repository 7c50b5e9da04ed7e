package sedi.android.ui;

import sedi.android.consts.ClientStatus;

/** A row of the status list: the status, its caption and its icon (-1: none). */
public class StatusInfo {
    private final ClientStatus mStatus;
    private final String mStatusText;
    private final int mStatusImage;

    public StatusInfo(ClientStatus status, String statusText, int statusImage) {
        mStatus = status;
        mStatusText = statusText;
        mStatusImage = statusImage;
    }

    public ClientStatus getStatus() {
        return mStatus;
    }

    public String getStatusText() {
        return mStatusText;
    }

    public int getStatusImage() {
        return mStatusImage;
    }
}
