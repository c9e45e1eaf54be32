// Stand-in for an IronSource placement (not the real library): nothing in it is read.
package com.ironsource.mediationsdk.model;

public class Placement {
}
