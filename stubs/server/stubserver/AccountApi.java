/* Stand-in backend (see Server): accounts, tokens, corps, versions. */
package stubserver;

final class AccountApi {
    private AccountApi() {
    }

    static void install(Server s) {
        // endpoints come with the login issue
    }
}
