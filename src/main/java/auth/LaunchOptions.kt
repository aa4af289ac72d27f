package auth

/** How a sign-in page is to be launched. */
class LaunchOptions
