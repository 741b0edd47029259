/*
 * Callback contract for PendingActionsTask, called from its onPostExecute on the main thread.
 */
package app.listeners;

import java.util.List;

import today.unfollow.sqli.twitter.PendingAction;

/**
 * Receives one page of queued actions from PendingActionsTask, or null when there is none.
 */
public interface ActionLogListener {
    void onActionsLoaded(List<PendingAction> pendingActions);
}
