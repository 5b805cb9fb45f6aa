/*
 * A singleton keeps one incoming call: onCallAdded stores it and getIncomingCall hands it back,
 * and the public state field lets a test change a call in place.
 */
package com.android.incallui.call;

/** Test-only: the dialer's call list as CallMonitor looks it up, with a call-like object. */
public class CallList {
    private static final CallList instance = new CallList();
    public Call incoming;

    public static CallList getInstance() {
        return instance;
    }

    public void onCallAdded(Call call) {
        incoming = call;
    }

    public Call getIncomingCall() {
        return incoming;
    }

    public static class Call {
        private final String number;
        public int state;

        public Call(String number, int state) {
            this.number = number;
            this.state = state;
        }

        public String getNumber() {
            // Numbers come back with a "tel:" prefix, which the tests expect CallMonitor to strip.
            return "tel:" + number;
        }

        public int getState() {
            return state;
        }
    }
}
