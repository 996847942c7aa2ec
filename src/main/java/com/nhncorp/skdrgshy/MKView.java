/*
 * Engine GL surface view that adds nothing beyond the engine constructor.
 */
package com.nhncorp.skdrgshy;

import com.welnotor.engine.EngineActivity;
import com.welnotor.engine.EngineGLSurfaceView;

public class MKView extends EngineGLSurfaceView {

    public MKView(EngineActivity context) {
        super(context);
    }
}
