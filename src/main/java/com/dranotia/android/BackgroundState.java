package com.dranotia.android;

/**
 * Phase of the background duty cycle: sending, resting, or moving between the two.
 */
enum BackgroundState {
    Unknown,
    Sending,
    Resting,
    Transition
}
