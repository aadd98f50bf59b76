/*
 * Declares no members, so subclasses still implement both abstract methods of AbstractCommand.
 */
package com.bravetor.wadapps.rcommand;

public abstract class AbstractInstallCommand extends AbstractCommand {

}
