package com.lannolor.agave;

/**
 * A unit of work that TaskQueue runs on the game loop thread.
 */
interface Task {

    void execute();
}
