package com.torsatec.pen;

/**
 * Binder callback registered with the service. It forwards touches to the listener and hands over
 * pending commit regions.
 */
final class InputClient extends ClientStub {
    @Override
    public int onInputTouch(int deviceType, int deviceId, int eventAction,
                            int screenX, int screenY) {
        if (HandwrittenManager.inputListener != null) {
            HandwrittenManager.inputListener.onInputTouch(deviceType, deviceId, eventAction, screenX, screenY);
        }
        return 0;
    }

    @Override
    public CommitInfo takeCommitInfo() {
        CommitInfo info;
        synchronized (HandwrittenManager.commitRect) {
            // The area is passed in directly, so the CommitInfo constructor must copy it before
            // the clear below empties it.
            info = new CommitInfo(
                    HandwrittenManager.commitRect,
                    HandwrittenManager.mRefreshMode);
            HandwrittenManager.commitRect.setEmpty();
            HandwrittenManager.mRefreshMode = 0;
        }
        return info;
    }
}
