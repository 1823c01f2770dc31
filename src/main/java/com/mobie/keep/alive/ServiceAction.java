/*
 * Only STOP is checked by AliveService; any other action, START included, leaves the service
 * running.
 */
package com.mobie.keep.alive;

/**
 * Intent actions of AliveService, sent as name().
 */
public enum ServiceAction {
    START, STOP
}
