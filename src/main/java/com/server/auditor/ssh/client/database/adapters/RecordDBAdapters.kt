package com.server.auditor.ssh.client.database.adapters

// Adapters of the tables of synced records. Their tables, records and queries come with the jobs
// that use them (hosts, groups, port forwarding, ...); the login only hands them on.

class GroupDBAdapter
class HostsDBAdapter
class KnownHostsDBAdapter
class PFRulesDBAdapter
class SshConfigDBAdapter
class IdentityDBAdapter
class TagDBAdapter
class TagHostDBAdapter
class TelnetConfigDBAdapter
class LastConnectionDBAdapter
