#!/usr/bin/env python3
"""Stand-in for the phone's /system/bin/top and /system/bin/ps (Android toolbox output).

Linked as /system/bin/top and /system/bin/ps; the name it is called by picks the tool. Every figure
comes from this machine's /proc.
  top -n 1 : a blank line, "User a%, System b%, IOW c%, IRQ d%" over a short interval, the header
             "PID PR CPU% S #THR VSS RSS PCY UID Name", then one row per process.
  ps [pid] : the header "USER PID PPID VSIZE RSS WCHAN PC NAME", then the row of each pid given
             (every process without one), its state letter before the name.
"""
import os
import pwd
import sys
import time

PAGE_KB = os.sysconf("SC_PAGE_SIZE") // 1024
INTERVAL = 0.5


def stat(pid):
    """The fields of /proc/<pid>/stat, numbered as in proc(5): f[1] pid, f[2] comm, f[3] state..."""
    with open("/proc/%s/stat" % pid) as f:
        text = f.read()
    comm_end = text.rindex(")")
    return [None, text[:text.index(" ")], text[text.index("(") + 1:comm_end]] + text[comm_end + 2:].split()


def name(pid, comm):
    try:
        with open("/proc/%s/cmdline" % pid, "rb") as f:
            argv0 = f.read().split(b"\0")[0].decode(errors="replace")
    except OSError:
        argv0 = ""
    return argv0 or comm


def user(uid):
    try:
        return pwd.getpwuid(uid).pw_name
    except KeyError:
        return str(uid)


def pids():
    return [p for p in os.listdir("/proc") if p.isdigit()]


def cpu_times():
    with open("/proc/stat") as f:
        return [int(v) for v in f.readline().split()[1:8]]  # user nice system idle iowait irq softirq


def top():
    ticks = {}
    for pid in pids():
        try:
            f = stat(pid)
            ticks[pid] = int(f[14]) + int(f[15])
        except OSError:
            pass
    cpu1 = cpu_times()
    time.sleep(INTERVAL)
    cpu2 = cpu_times()
    d = [b - a for a, b in zip(cpu1, cpu2)]
    total = sum(d) or 1
    pct = lambda v: v * 100 // total
    print()
    print("User %d%%, System %d%%, IOW %d%%, IRQ %d%%" % (pct(d[0] + d[1]), pct(d[2]), pct(d[4]), pct(d[5] + d[6])))
    print("  PID PR CPU% S  #THR     VSS     RSS PCY UID      Name")
    for pid in pids():
        try:
            f = stat(pid)
            uid = os.stat("/proc/" + pid).st_uid
        except OSError:
            continue
        used = int(f[14]) + int(f[15]) - ticks.get(pid, int(f[14]) + int(f[15]))
        print("%5s %2s %3d%% %s %5s %7dK %7dK %3s %-8s %s" % (
            pid, f[39], pct(used), f[3], f[20], int(f[23]) // 1024, int(f[24]) * PAGE_KB,
            "fg" if f[41] == "0" else "bg", user(uid), name(pid, f[2])))


def ps(wanted):
    print("USER     PID   PPID  VSIZE  RSS     WCHAN    PC         NAME")
    for pid in wanted or pids():
        try:
            f = stat(pid)
            uid = os.stat("/proc/" + pid).st_uid
        except OSError:
            continue
        print("%-8s %5s %5s %6d %6d %08x %08x %s %s" % (
            user(uid), pid, f[4], int(f[23]) // 1024, int(f[24]) * PAGE_KB, int(f[35]), int(f[30]),
            f[3], name(pid, f[2])))


if os.path.basename(sys.argv[0]) == "ps":
    ps(sys.argv[1:])
else:
    top()
