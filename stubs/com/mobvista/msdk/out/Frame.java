// Stand-in for the Mobvista ad SDK, which is not served: the app only passes frame lists around.
package com.mobvista.msdk.out;

public class Frame {
}
