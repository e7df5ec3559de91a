/*
 * Client callback that HandwrittenManager.connect registers with the service. Touch samples go to
 * the registered InputListener, if any, and takeCommitInfo drains the pending commit region and
 * refresh mode under the same lock HandwrittenManager uses.
 */
package com.torsatec.pen;

final class InputClient extends ClientStub {
    @Override
    public int onInputTouch(int type, int x, int y, int pressure,
                            int tool) {
        if (HandwrittenManager.inputListener != null) {
            HandwrittenManager.inputListener.onInputTouch(type, x, y, pressure, tool);
        }
        // Returns 0 whatever the listener returns, and also when no listener is set.
        return 0;
    }

    @Override
    public CommitInfo takeCommitInfo() {
        CommitInfo info;
        synchronized (HandwrittenManager.commitRect) {
            info = new CommitInfo(
                    HandwrittenManager.commitRect,
                    HandwrittenManager.mRefreshMode);
            HandwrittenManager.commitRect.setEmpty();
            HandwrittenManager.mRefreshMode = 0;
        }
        return info;
    }
}
