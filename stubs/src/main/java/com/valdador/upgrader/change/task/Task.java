package com.valdador.upgrader.change.task;

/**
 * Stand-in for the workflow platform upgrader's task (host of 013_esignature): run once by an
 * upgrade change, rolled back when the change fails.
 */
public interface Task {

    void run() throws Exception;

    void rollback();
}
