/*
 * Callback pair for connect and disconnect events; NO_OP is a shared instance that ignores both.
 */
package ir.melnovio.services;

public interface ServiceListener {

    ServiceListener NO_OP = new ServiceListener() {
        @Override
        public void onConnected2() {

        }

        @Override
        public void onDisconnected2() {

        }
    };

    void onConnected2();

    void onDisconnected2();
}
