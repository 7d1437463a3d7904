select mtime, mpsas, lunar_phase, lunar_alt_deg
from observatorysqmreading
where (mdate = {day1} and mtime >= '12:00') or (mdate = {day2} and mtime < '12:00')
order by mdate, mtime
