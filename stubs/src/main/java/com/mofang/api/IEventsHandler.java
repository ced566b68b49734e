// Stand-in for the game shell's generic event handler interface, with its own name/data event.
package com.mofang.api;

public interface IEventsHandler {
    void onEvent(IEventsHandler.EventArgs e);

    public static class EventArgs {
        private final String name;
        private final String data;

        public EventArgs(String name, String data) {
            this.name = name;
            this.data = data;
        }

        public String getName() {
            return name;
        }

        public String getData() {
            return data;
        }
    }
}
