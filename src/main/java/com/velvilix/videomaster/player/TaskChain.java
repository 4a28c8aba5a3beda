/*
 * Collects PlayerActions in a Vector in insertion order. runFirst executes only the first one and
 * leaves the rest unrun.
 */
package com.velvilix.videomaster.player;

import java.util.Vector;

/**
 * 保存一系列的PlayerAction，runFirst 只执行其中的第一个。
 * <p/>
 * 用法如下：
 * TaskChain chain = new TaskChain("my_chain").add(action1).add(action2).add(action3);
 * chain.runFirst();
 */
final class TaskChain {

    private String name;
    private Vector actions;

    public TaskChain(String inName) {
        this.name = inName;
        this.actions = new Vector();
    }

    public final TaskChain add(PlayerAction action) {
        this.actions.add(action);
        // Returning this lets add calls be chained.
        return this;
    }

    public final void runFirst() {
        // An empty chain does nothing, and the raw Vector needs the cast back to PlayerAction.
        if (this.actions.size() > 0) {
            ((PlayerAction) this.actions.get(0)).execute();
        }
    }
}
