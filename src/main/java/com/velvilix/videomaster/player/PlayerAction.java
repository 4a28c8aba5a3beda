/*
 * A single step that a TaskChain can run; execute takes no input and returns nothing.
 */
package com.velvilix.videomaster.player;

/**
 * TaskChain 所执行的节点定义。
 */
interface PlayerAction {
    public void execute();
}
