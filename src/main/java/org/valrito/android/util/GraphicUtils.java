package org.valrito.android.util;

import android.graphics.Matrix;

public final class GraphicUtils {
    public enum TransformMatrix {
    	FLIP_HORIZONTAL,
    	FLIP_VERTICAL;
	
    	/**
    	 * Each matrix mirrors around the origin, so callers must translate by the width or height to
    	 * bring content back into view.
    	 */
    	public Matrix getMatrix() {
    		Matrix m = new Matrix();
    	    // Switches on ordinal(), so the order of the constants must stay FLIP_HORIZONTAL,
    	    // FLIP_VERTICAL.
    	    switch(ordinal())
    	    {
    	    case 0:
    	        m.preScale(-1, 1);
    	        break;
    	    case 1:
    	        m.preScale(1, -1);
    	        break;
    	    }
    	    return m;
    	}
    }
}
