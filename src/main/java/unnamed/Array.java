/*
 * Builds a random array with the dimensions given on the command line and round-trips it through a
 * loopback link. It then sends Transpose of it to a kernel and prints the result's dimensions and
 * first element. Both writes describe the flat data to MLDoubleArray with the dimension list and a
 * List head for each level.
 */
package unnamed;

import com.wolfram.jml.MLDoubleArray;
import com.wolfram.jml.MLEnvironment;
import com.wolfram.jml.MLException;
import com.wolfram.jml.MLink;
import com.wolfram.jml.util.MathKernel;

public class Array
{
    public static void main( String argv[] ) throws MLException
    {
        int    n = 1;
        // These arrays are sized from argv before the empty check; with no arguments they are
        // empty and main returns.
        int[]  dims = new int[ argv.length ];
        String[] heads = new String[ dims.length ];
        double[] data;
    
        if ( argv.length == 0 )
        {
            System.err.println( "Usage: Array dim1 dim2 ..." );
            return;
        }

        // Convert from arguments to proper types for MLDoubleArray.
        for ( int i = 0; i < dims.length; i++ )
        {
            dims[i]  = Integer.parseInt( argv[i] );
            heads[i] = "List";
            // n is the product of the dimensions, so 2 3 4 gives 24 doubles, and a zero dimension
            // makes n 0.
            n *= dims[i];
        }

        // Create a new MLEnvironment.
        MLEnvironment env = new MLEnvironment();

        // Create a Java array with random elements.
        System.out.println( "Generating random matrix..." );
        data = new double[ n ];
    
        for ( int i = 0; i < data.length; i++ )
            data[i] = Math.random();

        // open a Loopback link to write the matrix to.
        MLink link = env.openLoopback();


        try
        {
            System.out.println( "Writing matrix to loopback link..." );
            link.putDoubleArray( new MLDoubleArray( data, dims, heads ) );

            // Read the matrix from the link.

            System.out.println( "Reading matrix from loopback link..." );
            MLDoubleArray array = link.getDoubleArray();

            // Only small arrays are printed in full.
            if ( n < 10 )
                System.out.println( "Array: " + array );
        }
        finally
        {
            link.close();
        }

        // start Mathematica.
        MLink ml = new MathKernel(env);

        try
        {
            // connect to the kernel
            ml.activate();

            // The guard avoids reading data[0] when a zero dimension left data empty.
            if ( n > 0 )
                System.out.println( "Original first element: " + data[0] );
            System.out.println( "Sending matrix to kernel as Transpose[matrix]..." );

            ml.putFunction( "EvaluatePacket", 1 );
                ml.putFunction( "Transpose", 1 );
                    ml.putDoubleArray( new MLDoubleArray( data, dims, heads ) );

            System.out.println( "Waiting for result..." );
            
            // skip to the return packet
            while ( ml.nextPacket() != 3 )
                ml.newPacket();

            System.out.println( "Receiving matrix from kernel..." );

            MLDoubleArray array = ml.getDoubleArray();
            // Transpose swaps the first two levels, so 2 3 comes back as 3 2.
            dims = array.getDimensions();

            System.out.print( "New dimensions:" );
            for ( int i=0; i < dims.length; i++ )
                System.out.print( " " + dims[i] );
            System.out.println();

            // The first element matches the original one, because Transpose leaves the element at
            // the first position of every level in place.
            data = array.getData();

            if ( n > 0 )
                System.out.println( "Transposed first element: " + data[0] );
        }
        finally
        {
            ml.close();
        }
    }
}
