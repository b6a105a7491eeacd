package command;

import java.io.PrintWriter;

/**
 * Handles a named command and writes its output to a writer.
 */
public interface CommandHandler {

    /**
     * Holds the registered handler.
     */
    final class Holder {
        /**
         * The one Holder instance is reached through the HOLDER field of the interface.
         */
        static final Holder INSTANCE = new Holder();

        private static CommandHandler instance;

        private Holder() {
        }

        /**
         * Nothing shown sets instance, so this returns null unless it is assigned somewhere else.
         */
        public final CommandHandler  getInstance() {
            return instance;
        }

    }

    Holder HOLDER = Holder.INSTANCE;

    /**
     * Executes a command and writes its result to the given writer.
     *
     * @param command the command to execute.
     * @param out The writer to write the command's responses to.
     * @param parms the parameters of command.
     */
    boolean execute(String command, PrintWriter out, String[] parms);
}
