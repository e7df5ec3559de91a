package com.torsatec.pen;

import java.util.LinkedList;

/**
 * NoteView's draw loop: waits for points on the view's pointQueue, draws all that is queued as
 * one batch and hands what it touched to inValidateNoteView, until interrupted.
 */
class DrawThread extends Thread {
    private final NoteView view;

    DrawThread(NoteView view) {
        super("DrawThread");
        this.view = view;
    }

    @Override
    public void run() {
        LinkedList<PenPoint> batch = new LinkedList<PenPoint>();
        // An interrupt during the wait returns below. One during a draw ends the loop at this
        // check.
        while (!isInterrupted()) {
            synchronized (view.pointQueue) {
                try {
                    while (view.pointQueue.isEmpty()) {
                        // Waiting in a loop covers wakeups with nothing queued. Producers must
                        // notify while holding this same lock.
                        view.pointQueue.wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                // Pens draw only DOWN, MOVE and UP; NEAR and LEAVE would make them throw.
                for (PenPoint point : view.pointQueue) {
                    if (point.getEventType() != NoteView.ACTION_NEAR
                            && point.getEventType() != NoteView.ACTION_LEAVE) {
                        batch.add(point);
                    }
                }
                // Cleared under the same lock as the copy, so no point queued in between is lost
                // or drawn twice.
                view.pointQueue.clear();
            }
            // Drawing runs outside the lock, so touches can keep queueing meanwhile. A queue
            // holding only NEAR and LEAVE gives an empty batch and no flush.
            if (!batch.isEmpty()) {
                view.inValidateNoteView(view.onDraw(view.canvases, batch));
                batch.clear();
            }
        }
    }
}
