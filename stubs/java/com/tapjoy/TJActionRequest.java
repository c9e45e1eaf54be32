// Stand-in for a Tapjoy action request (not the real library): blank content asks for no purchase
// or reward, so none is ever made.
package com.tapjoy;

public class TJActionRequest {
}
