/*
 * Declares marker exceptions without messages, one for each failure point of the new-encryption
 * check and migration, so only the class name tells the failures apart.
 */
package com.server.auditor.ssh.client.exceptions

// Reported to the error log by the new-encryption check and migration; none is thrown.
class FailedToCheckNotUpdatedDevices : Exception()
class FailedToCheckNotUpdatedMembers : Exception()
class NewCryptoAlreadyMigratedException : Exception()
class NewCryptoCheckingFullSyncFailed : Exception()
class NewCryptoLoadHistoryFailedUnknown : Exception()
class NewCryptoLoadHistoryFailedWithCode : Exception()
class NewCryptoFinalFullSyncFailed : Exception()
