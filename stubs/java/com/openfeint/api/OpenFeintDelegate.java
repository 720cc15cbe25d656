// Stand-in for OpenFeint's OpenFeintDelegate: the dashboard callbacks a game overrides.
package com.openfeint.api;

public abstract class OpenFeintDelegate {
    public void onDashboardAppear() {
    }

    public void onDashboardDisappear() {
    }
}
