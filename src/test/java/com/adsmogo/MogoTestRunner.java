package com.adsmogo;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner for the ad library's tests. httpclient's org.apache.http classes are taken from
 * the class path (android-all ships an older copy of some of them), and the stand-in ad server stays
 * outside the sandbox, so that one server on port 80 serves every test class.
 */
public class MogoTestRunner extends RobolectricTestRunner {
	public MogoTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("com.adsmogo.standin.")
				.build();
	}
}
