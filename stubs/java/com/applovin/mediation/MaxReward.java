// Stand-in for an AppLovin MAX reward (not the real SDK): nothing in it is read.
package com.applovin.mediation;

public interface MaxReward {
}
