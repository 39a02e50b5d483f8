package com.cyvevex.dp4mobile.common.managers.challenge;

import com.cyvevex.dp4mobile.common.managers.ContextDataManager;
import com.cyvevex.dp4mobile.common.utils.SessionInfo;

/**
 * Keeps the challenge a session answers, so that the login request that follows sends it
 * (TransactionFlow.requestChallenge) until the session is cleared (SessionManager.clear).
 */
public final class ChallengeTracker {

    private ChallengeTracker() {
    }

    public static void track(SessionInfo session, String challenge) {
        ContextDataManager.put(challenge, ContextDataManager.Type.CHALLENGE, ContextDataManager.Origin.UI);
    }
}
