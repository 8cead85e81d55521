/*
 * Runnable that asks the binding's sync object for the drivers at the stop's code and then posts
 * itself back onto the binding's handler with a five-second delay, so once started it keeps
 * repeating until it is removed from that handler.
 */
package com.peltafen.sdriver.main.wait.node;

import unnamed.Stop;

class RefreshTask implements Runnable {
    final NodeMapFragment.MarkerViewModel binding;
    final Stop node;

    RefreshTask(NodeMapFragment.MarkerViewModel binding, Stop node) {
        this.binding = binding;
        this.node = node;
    }

    @Override
    public void run() {
        binding.sync.requestDriversInLot(node.code);
        // Reschedules itself every 5 seconds
        binding.handler.postDelayed(this, 5000L);
    }
}
