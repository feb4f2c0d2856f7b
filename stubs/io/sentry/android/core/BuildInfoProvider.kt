// Stand-in for sentry-android's BuildInfoProvider, which no registry serves as a jar; the code
// here only hands it on.
package io.sentry.android.core

class BuildInfoProvider
