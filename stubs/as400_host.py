#!/usr/bin/env python3
"""Plain stand-in of the IBM i host: the port mapper (449), sign-on (8476) and data-queue (8472) servers
that jt400 talks to, on 127.0.0.1, data queues in memory, and the host program that answers each entry
of a queue ECTS<id> on ESTC<id>. It accepts any user and password."""
import collections
import itertools
import re
import socketserver
import struct
import threading

PORTS = {b'as-signon': 8476, b'as-dtaq': 8472}
queues = collections.defaultdict(collections.deque)
changed = threading.Condition()
job_numbers = itertools.count(100001)


def code_point(code, value):
    return struct.pack('>IH', 6 + len(value), code) + value


def put(queue, data):
    with changed:
        queues[queue].append(data)
        changed.notify_all()


def take(queue, wait):
    with changed:
        changed.wait_for(lambda: queues[queue], None if wait < 0 else wait)
        return queues[queue].popleft() if queues[queue] else None


def answer_program(library, suffix, text):
    """FUN and COM get their text back in rows, FINE in the last header; other types one FINE row."""
    pieces = ['']
    if text.split()[:1] in (['FUN'], ['COM']):
        # cut where no blank stands beside the cut, as the reader trims each row
        pieces = re.findall(r'.{0,29}[^ ](?! )|.{1,30}', text) or pieces
    for i, piece in enumerate(pieces, 1):
        header = ' ' * 63 + ('FINE' if len(pieces) == i else '').ljust(10)
        put((library, 'ESTC' + suffix), (header + piece).encode('cp037'))


def answer(request, message):
    library, name = message[30:40].decode('cp037').strip(), message[20:30].decode('cp037').strip()
    if 0x7003 == request:
        return 0xF003, bytes(4) + code_point(0x1101, struct.pack('>I', 0x00070500)) \
            + code_point(0x1102, struct.pack('>H', 10)) + code_point(0x1103, bytes(8)) + code_point(0x1119, b'\x02')
    if 0x7004 == request:
        return 0xF004, bytes(4) + code_point(0x1114, struct.pack('>I', 37))
    if 0x7001 == request:
        return 0xF001, bytes(12)
    if 0x7002 == request:
        job = '%06d/QUSER/QZHQSSRV' % next(job_numbers)
        return 0xF002, bytes(4) + code_point(0x111F, struct.pack('>I', 37) + job.encode('cp037'))
    if 0x0000 == request:
        return 0x8000, b''
    if 0x0005 == request:
        data = message[48:42 + struct.unpack('>I', message[42:46])[0]]
        if name.startswith('ECTS'):
            answer_program(library, name[4:], data.decode('cp037'))
        else:
            put((library, name), data)
        return 0x8002, b'\xF0\x00'
    if 0x0002 == request:
        data = take((library, name), struct.unpack('>i', message[43:47])[0])
        if None is data:
            return 0x8002, b'\xF0\x06'
        return 0x8003, bytes(2) + b'\x40' * 36 + code_point(0x5001, data)
    if request not in (0x7006, 0x7FFE):
        return 0x8002, b'\xF0\x02'


class HostServer(socketserver.StreamRequestHandler):

    def handle(self):
        try:
            while True:
                message = self.rfile.read(4)
                message += self.rfile.read(struct.unpack('>I', message)[0] - 4)
                reply = answer(struct.unpack('>H', message[18:20])[0], message)
                if None is not reply:
                    body = struct.pack('>HH', 0, reply[0]) + reply[1]
                    self.request.sendall(struct.pack('>I', 16 + len(body)) + bytes(2) + message[6:8]
                                         + bytes(4) + message[12:16] + body)
        except (struct.error, OSError):
            pass


class PortMapper(socketserver.BaseRequestHandler):

    def handle(self):
        try:
            self.request.sendall(b'+' + struct.pack('>I', PORTS[self.request.recv(64)]))
        except (KeyError, OSError):
            pass


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


if '__main__' == __name__:
    servers = [Server(('127.0.0.1', port), HostServer) for port in PORTS.values()]
    mapper = Server(('127.0.0.1', 449), PortMapper)
    print('AS400 host stand-in listening on 449, 8476 and 8472', flush=True)
    for server in servers:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    mapper.serve_forever()
