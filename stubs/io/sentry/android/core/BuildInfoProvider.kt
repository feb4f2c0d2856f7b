// Stand-in for sentry-android's BuildInfoProvider: only handed on here.
package io.sentry.android.core

/**
 * Empty, unlike sentry-android's, which reports the device's SDK version.
 */
class BuildInfoProvider
