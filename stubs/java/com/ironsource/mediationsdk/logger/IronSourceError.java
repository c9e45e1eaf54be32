// Stand-in for an IronSource error (not the real library): the stand-in's ads never fail, so none
// is ever made.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
}
