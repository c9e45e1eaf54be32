// Stand-in for an AppLovin MAX error (not the real SDK): the stand-in's ads never fail, so none is
// ever made.
package com.applovin.mediation;

public interface MaxError {
}
