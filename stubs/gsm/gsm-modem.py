#!/usr/bin/env python3
# Stand-in for a GSM modem (text mode): run behind a pty by socat, e.g.
#   socat PTY,link=/tmp/ttyGSM,raw,echo=0 EXEC:"python3 -u gsm-modem.py sms.txt"
# Answers AT commands with OK, AT+CMGS="<number>" with the "> " prompt, and records each message
# ended by Ctrl-Z as one line "<number><TAB><text>" (newlines in the text as \n) in the given file.
import sys

record = sys.argv[1]
inp, out = sys.stdin.buffer, sys.stdout.buffer
line, number, text = b"", None, None


def reply(s):
    out.write(s)
    out.flush()


while True:
    c = inp.read(1)
    if not c:
        break
    if text is not None:
        if c == b"\x1a":
            with open(record, "a", encoding="utf-8") as f:
                body = text.decode("utf-8", "replace").replace("\r", "").replace("\n", "\\n")
                f.write(number + "\t" + body + "\n")
            text = None
            reply(b"\r\n+CMGS: 1\r\n\r\nOK\r\n")
        else:
            text += c
        continue
    if c != b"\r":
        line += c
        continue
    cmd, line = line.strip().decode("latin-1"), b""
    if cmd.upper().startswith("AT+CMGS="):
        number, text = cmd[8:].strip('"'), b""
        reply(b"\r\n> ")
    elif cmd.upper().startswith("AT"):
        reply(b"\r\nOK\r\n")
    elif cmd:
        reply(b"\r\nERROR\r\n")
