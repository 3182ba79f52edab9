/*
 * Thread that, once started, calls shutdownUps on the agent it was given.
 */
package Venus;

class RielloSdhook extends Thread {

    private UPSAgent agent;

    RielloSdhook(UPSAgent agent) {
        this.agent = agent;
    }

    public void run() {
        agent.shutdownUps();
    }
}
