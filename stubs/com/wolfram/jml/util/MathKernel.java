// Stands in for the missing link library: a link to a newly launched kernel, here the stand-in
// kernel SymjaKernel.
package com.wolfram.jml.util;

import com.wolfram.jml.MLEnvironment;
import com.wolfram.jml.MLException;
import com.wolfram.jml.MLink;

public class MathKernel extends MLink {
    public MathKernel(MLEnvironment env) throws MLException {
        super(env.launch(null));
    }
}
