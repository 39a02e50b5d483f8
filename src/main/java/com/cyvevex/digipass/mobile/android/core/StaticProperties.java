/*
 * Supplies the concrete property source for AbstractStaticProperties. initialize installs an
 * instance, and openSource opens a named asset through DPMobileApplication's asset manager.
 */
package com.cyvevex.digipass.mobile.android.core;

import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import shield.StringDecoder;

import java.io.InputStream;

public class StaticProperties extends AbstractStaticProperties {

    private static final long serialVersionUID = 0L;

    static {
        StringDecoder.prepareClass(StaticProperties.class, 33);
    }

    public static void initialize() {
        instance = new StaticProperties();
    }

    @Override
    public InputStream openSource() throws ControllerException {
        try {
            return DPMobileApplication.getAssetManager().open(StringDecoder.decode(2100));
        } catch (Exception error) {
            throw new ControllerException(StringDecoder.decode(2101), error);
        }
    }
}
