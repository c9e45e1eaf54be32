// Stand-in for a Tapjoy error (not the real library): the stand-in's requests never fail, so none
// is ever made.
package com.tapjoy;

public class TJError {
}
