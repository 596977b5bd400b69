/*
 * Declares no members, so an instance carries nothing beyond its type.
 */
package scan.antivirus.security.koulitime.eventbus;

public class AddCallBlockEvent {
}
