package sydavex.mds.clsumum;

/**
 * Held by config.jsonParser; the screens build and read their JSON with org.json directly, so it
 * has no members yet.
 */
public class JSONparser {
}
