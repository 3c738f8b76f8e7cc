#!/usr/bin/env bash
# Starts what the tests need, and is safe to run twice: rpcbind on port 111 (-r for CALLIT, -i so
# that a test may SET and UNSET mappings), and the HTTP gateway stand-in from stubs/ on
# GATEWAY_PORT (8111 unless set).
set -e
cd "$(dirname "$0")"
if ! command -v rpcbind >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y rpcbind
fi
# waits up to 10 s for a command to succeed
wait_for() { for i in $(seq 50); do "$@" && return; sleep 0.2; done; "$@"; }
if ! rpcinfo -p localhost >/dev/null 2>&1; then
	rpcbind -i -r </dev/null >/dev/null 2>&1
	wait_for rpcinfo -p localhost >/dev/null 2>&1
fi
port=${GATEWAY_PORT:-8111}
gateway_answers() { (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; }
if ! gateway_answers; then
	nohup java stubs/HttpGateway.java "$port" </dev/null >/tmp/orpc-gateway.log 2>&1 &
	wait_for gateway_answers
fi
