package app.dorberel;

/**
 * Takes all behaviour from DorbeRelAdapter unchanged.
 */
public class AdsHandler extends DorbeRelAdapter {

}
