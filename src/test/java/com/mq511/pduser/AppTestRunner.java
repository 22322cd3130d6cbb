package com.mq511.pduser;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import pdbackend.Backend;

/**
 * Robolectric with the backend replacement running in this JVM, outside the sandbox (one instance
 * for all tests), and the app's settings pointed at it before the app's classes load.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        Backend backend = Backend.start(0, 0);
        System.setProperty("pduser.server", "http://127.0.0.1:" + backend.httpPort() + "/pdapi/json");
        System.setProperty("pduser.udp.host", "127.0.0.1");
        System.setProperty("pduser.udp.port", String.valueOf(backend.udpPort()));
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("pdbackend")
                .build();
    }
}
