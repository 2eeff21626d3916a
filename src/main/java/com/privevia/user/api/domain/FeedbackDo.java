package com.privevia.user.api.domain;

/**
 * One feedback a user sent, with the service's reply once there is one.
 */
public class FeedbackDo {
    public int id;
    public String feedback;
    public String reply;
    /** Whether the user has seen the reply. */
    public boolean read;
}
